/*
 * Adds one named content body to a multipart entity as a form part.
 */
package com.velbevik.request;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

public final class FormPart implements MultipartWriter {
	final String name;
	final ContentBody body;

	public FormPart(String name, ContentBody body) {
		this.name = name;
		this.body = body;
	}

	/**
	 * Each call adds the part again, so writing twice gives two parts with the same name.
	 */
	@Override
	public final void write(MultipartEntityBuilder entityBuilder) {
		entityBuilder.addPart(name, body);
	}
}
