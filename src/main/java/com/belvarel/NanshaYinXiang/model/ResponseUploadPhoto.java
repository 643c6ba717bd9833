/*
 * Photo upload response whose data payload is returned as the uploaded image.
 */
package com.belvarel.NanshaYinXiang.model;

public class ResponseUploadPhoto extends BaseResponse{
	protected BaseImage data;
	
	public BaseImage getImage() {
		return data;
	}
}
