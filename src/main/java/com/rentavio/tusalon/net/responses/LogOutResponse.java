/*
 * Adds nothing to BaseResponse. MainActivity casts logout results to this type.
 */
package com.rentavio.tusalon.net.responses;

public class LogOutResponse extends BaseResponse {

}
