/*
 * Adds no fields, so it carries only what BaseResponse holds.
 */
package com.rentavio.tusalon.net.responses;

public class DeleteTurnResponse extends BaseResponse {
}
