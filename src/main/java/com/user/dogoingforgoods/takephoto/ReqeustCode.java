/*
 * Holds three distinct int codes for gallery, capture and crop requests.
 */
package com.user.dogoingforgoods.takephoto;

public interface ReqeustCode {

	public static final int FROM_GALLERY = 663572;

	public static final int FROM_CAPTURE = 663573;

	public static final int FROM_CROP = 663574;
}
