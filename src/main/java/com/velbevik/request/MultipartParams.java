/*
 * Gathers multipart writers in the order they are added, and writes them all wherever a single
 * MultipartWriter is expected.
 */
package com.velbevik.request;

import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

public final class MultipartParams implements MultipartWriter {
	public ArrayList<MultipartWriter> parts = new ArrayList<MultipartWriter>();

	public final void addPart(String name, ContentBody body) {
		parts.add(new FormPart(name, body));
	}

	@Override
	public final void write(MultipartEntityBuilder entityBuilder) {
		// Parts are written in list order.
		for (MultipartWriter w : parts) {
			w.write(entityBuilder);
		}
	}
}
