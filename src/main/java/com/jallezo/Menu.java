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
	public HashMap<Integer,Step>	stepMaps=new HashMap<Integer,Step>();
	public String	pengrenjiqiao="";
	public Menu(String mdata) {
		try {
			String datas1[]=mdata.split("\n");
			int stepNo=0;
			for(int x=0;x<datas1.length;x++) {
				if(datas1[x].startsWith("菜名：")) {
					try {
						caiming=datas1[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(datas1[x].startsWith("工艺：")) {
					try {
						gongyi=datas1[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(datas1[x].startsWith("难度:")) {
					try {
						nandu=datas1[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(datas1[x].startsWith("可供食用人数:")) {
					try {
						renshu=datas1[x].substring(7);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(datas1[x].startsWith("口味:")) {
					try {
						kouwei=datas1[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(datas1[x].startsWith("烹饪时间:")) {
					try {
						pengrenshijian=datas1[x].substring(5);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(datas1[x].startsWith("主料:")) {
					try {
						zhuliao=datas1[x].substring(3);
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(datas1[x].startsWith("辅料:")) {
					try {
						fuliao=datas1[x].substring(3);
						if(fuliao.equals("无"))
							fuliao="";
					}catch(Exception e) {e.printStackTrace();}
				}
				else if(datas1[x].startsWith("步骤")) {
					try {
						String line=datas1[x];
						Step step1=new Step();
						step1.stepNo=stepNo;
						String[] imgStr=line.split("`~");
						step1.stepContent=imgStr[0];
						try {
							String cns[]=step1.stepContent.split(":",2);
							step1.stepContent=cns[1];
						}catch(Exception e) {e.printStackTrace();}
						if(imgStr.length>=2) {
							step1.stepImg=imgStr[1];
							step1.stepImg=step1.stepImg.replace("\n", "");
							step1.stepImg=step1.stepImg.replace("\r", "");
							
							if(imgStr.length>=3) {
								step1.stepImg2=imgStr[2];
								step1.stepImg2=step1.stepImg2.replace("\n", "");
								step1.stepImg2=step1.stepImg2.replace("\r", "");
							}
							
							
							if(imgStr.length>=4) {
								step1.stepImg3=imgStr[3];
								step1.stepImg3=step1.stepImg3.replace("\n", "");
								step1.stepImg3=step1.stepImg3.replace("\r", "");
							}
						}
						stepMaps.put(new Integer(stepNo), step1);
						stepNo++;
					}catch(Exception e) {e.printStackTrace();}
					
				}
				else if(datas1[x].startsWith("烹饪技巧:")) {
					try {
						pengrenjiqiao=datas1[x].substring(5);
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
