/*
 * Builds a multipart/form-data body for the Apache HTTP client in a byte buffer. Each addPart
 * appends a boundary line, headers and content. The first call to getContentLength, getContent or
 * writeTo appends the closing boundary once, and after that all three return the same bytes, which
 * is why the entity reports itself repeatable and not streaming. Every part must be added before
 * the body is first read, or it lands after the closing boundary.
 */
package com.syvovan.show;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * multipart/form-data body for UploadShowActivity: text parts in UTF-8 and one image file part.
 * The parts are built in memory; the closing boundary is added when the body is first read.
 */
public class MultipartEntity implements HttpEntity {
	private final static char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private String boundary;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private boolean isSetLast = false;

	public MultipartEntity() {
		StringBuilder buf = new StringBuilder();
		SecureRandom rand = new SecureRandom();
		// A 30-character boundary drawn with SecureRandom from 64 characters, so it is unlikely to
		// appear inside the uploaded data.
		for (int i = 0; i < 30; i++) {
			buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
		}
		boundary = buf.toString();
	}

	private void write(String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	public void addPart(String name, String value) {
		try {
			write("--" + boundary + "\r\n");
			write("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
			write("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
			write(value + "\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addPart(String name, String fileName, InputStream in) {
		try {
			write("--" + boundary + "\r\n");
			write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n");
			write("Content-Type: application/octet-stream\r\n");
			write("Content-Transfer-Encoding: binary\r\n\r\n");
			byte[] tmp = new byte[4096];
			int l;
			// The stream is read to its end but not closed here; closing it stays with the caller.
			while ((l = in.read(tmp)) != -1) {
				out.write(tmp, 0, l);
			}
			write("\r\n");
		} catch (IOException e) {
			// On a read error the part stays unfinished in the buffer and the error is only
			// printed.
			e.printStackTrace();
		}
	}

	private byte[] getBytes() {
		// The flag makes the closing boundary a one-time append, so getContentLength and a later
		// writeTo agree on length and bytes.
		if (!isSetLast) {
			try {
				write("--" + boundary + "--\r\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
			isSetLast = true;
		}
		return out.toByteArray();
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public long getContentLength() {
		// Copies the whole buffer on every call.
		return getBytes().length;
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public InputStream getContent() throws IOException {
		return new ByteArrayInputStream(getBytes());
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		outstream.write(getBytes());
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void consumeContent() throws IOException {
	}
}
