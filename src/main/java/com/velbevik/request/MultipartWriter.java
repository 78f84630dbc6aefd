/*
 * A callback that adds parts to a multipart entity before it is built.
 */
package com.velbevik.request;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public interface MultipartWriter {
	public void write(MultipartEntityBuilder entityBuilder);
}
