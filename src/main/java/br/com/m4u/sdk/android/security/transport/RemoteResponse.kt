package br.com.m4u.sdk.android.security.transport

/**
 * Generic response to remote server.
 */
abstract class RemoteResponse
