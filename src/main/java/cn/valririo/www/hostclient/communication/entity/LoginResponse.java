package cn.valririo.www.hostclient.communication.entity;

/**
 * Reply of the host to LoginRequest (command 110). Only the code and message are read: code 0
 * starts the heartbeat and the scene request.
 */
public class LoginResponse extends BaseResponse {
}
