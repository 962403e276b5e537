/*
 * Adds no fields or behaviour of its own to BaseResponse.
 */
package com.rentavio.tusalon.net.responses;

public class UpdateResponse extends BaseResponse {
}
