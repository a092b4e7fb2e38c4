package com.dalmezo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends form fields and files to a server as one multipart/form-data POST request.
 * The request is opened by the constructor; finish() ends it and reads the reply lines.
 */
public final class UploadClient {

	private static final String LINE_FEED = "\r\n";

	private final String boundary;
	private final String charset;
	private final HttpURLConnection connection;
	private final OutputStream outputStream;
	private final PrintWriter writer;
	private int responseCode = -1;

	public UploadClient(String requestURL, String charset) throws IOException {
		this.charset = charset;
		this.boundary = "----UploadBoundary" + System.currentTimeMillis();
		URL url = new URL(requestURL);
		connection = (HttpURLConnection) url.openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		outputStream = connection.getOutputStream();
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
	}

	/** Adds a plain form field. */
	public void addFormField(String name, String value) {
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	/** Adds the content of a file, under its own name. */
	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		if (contentType == null)
			contentType = "application/octet-stream";
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"")
				.append(LINE_FEED);
		writer.append("Content-Type: " + contentType).append(LINE_FEED);
		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.flush();

		try (InputStream inputStream = new FileInputStream(uploadFile)) {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
		}
		writer.append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Closes the request and reads the reply.
	 * @return the reply lines, or null when the server did not answer 200 OK.
	 */
	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<String>();
		writer.append("--" + boundary + "--").append(LINE_FEED);
		writer.close();

		responseCode = connection.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				response.add(line);
			}
		}
		connection.disconnect();
		return response;
	}

	/** The HTTP status of the reply, -1 before finish(). */
	public int getResponseCode() {
		return responseCode;
	}
}
