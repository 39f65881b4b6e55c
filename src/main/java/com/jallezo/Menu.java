/*
 * Parses a recipe text, one field per line, into public string fields chosen by each line's label
 * prefix, cutting off the label's length. Lines starting with "步骤" become Step objects numbered
 * from 0 in stepMaps in the order they appear. Unrecognised lines are ignored, and a later line
 * with the same label overwrites the earlier value.
 */
package com.jallezo;

import java.util.HashMap;

public class Menu {
	public String	caiming="";
	public String	gongyi="";
	public String	nandu="";
	public String	renshu="";
	public String	kouwei="";
	public String	pengrenshijian="";
	public String	zhuliao="";
	public String	fuliao="";
	/**
	 * Steps keyed by zero-based order; a step line that throws before being stored does not use up
	 * a number.
	 */
	public HashMap<Integer,Step>	stepMaps=new HashMap<Integer,Step>();
	public String	pengrenjiqiao="";
	public Menu(String mdata) {
		try {
			String lines[]=mdata.split("\n");
			int stepNo=0;
			for(int x=0;x<lines.length;x++) {
				// Labels mix full-width "：" and ASCII ":" colons, each one character, so "菜名：" is
				// cut with substring(3) and "可供食用人数:" with substring(7).
				if(lines[x].startsWith("菜名：")) {
					try {
						caiming=lines[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(lines[x].startsWith("工艺：")) {
					try {
						gongyi=lines[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(lines[x].startsWith("难度:")) {
					try {
						nandu=lines[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(lines[x].startsWith("可供食用人数:")) {
					try {
						renshu=lines[x].substring(7);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(lines[x].startsWith("口味:")) {
					try {
						kouwei=lines[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(lines[x].startsWith("烹饪时间:")) {
					try {
						pengrenshijian=lines[x].substring(5);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(lines[x].startsWith("主料:")) {
					try {
						zhuliao=lines[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(lines[x].startsWith("辅料:")) {
					try {
						fuliao=lines[x].substring(3);
						// A side-ingredient value of "无" is stored as empty.
						if(fuliao.equals("无"))
							fuliao="";
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(lines[x].startsWith("步骤")) {
					try {
						String line=lines[x];
						Step step=new Step();
						step.stepNo=stepNo;
						// Example: "步骤1:切菜`~a.jpg`~b.jpg" gives content "切菜", stepImg "a.jpg" and
						// stepImg2 "b.jpg"; without a colon the whole first part stays as content.
						String[] parts=line.split("`~");
						step.stepContent=parts[0];
						try {
							String cns[]=step.stepContent.split(":",2);
							step.stepContent=cns[1];
						}catch(Exception e) {e.printStackTrace();}
						if(parts.length>=2) {
							step.stepImg=parts[1];
							// Image names are stripped of CR and LF, since splitting on "\n"
							// leaves a trailing "\r" on CRLF text.
							step.stepImg=step.stepImg.replace("\n", "");
							step.stepImg=step.stepImg.replace("\r", "");
							
							if(parts.length>=3) {
								step.stepImg2=parts[2];
								step.stepImg2=step.stepImg2.replace("\n", "");
								step.stepImg2=step.stepImg2.replace("\r", "");
							}
							
							
							if(parts.length>=4) {
								step.stepImg3=parts[3];
								step.stepImg3=step.stepImg3.replace("\n", "");
								step.stepImg3=step.stepImg3.replace("\r", "");
							}
						}
						stepMaps.put(stepNo, step);
						stepNo++;
					}catch(Exception e) {e.printStackTrace();}
					
				}
				else if(lines[x].startsWith("烹饪技巧:")) {
					try {
						pengrenjiqiao=lines[x].substring(5);
						// A tip of "暂无" is stored as empty.
						if(pengrenjiqiao.equals("暂无"))
							pengrenjiqiao="";
					}catch(Exception e) {e.printStackTrace();}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	public class Step {
		public int	stepNo=0;
		public String	stepNoStr="";
		public String	stepContent="";
		public String	stepImg="";
		public String	stepImg2="";
		public String	stepImg3="";
	}
}
