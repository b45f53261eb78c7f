/*
 * Key names read from remote configuration for the Hashify API key, its enabled flag and its URL.
 */
package br.com.m4u.recarga.vivo.constants;

/**
 * Chaves de configuração remota.
 */
public class RemoteConfigConstants {

    public static final String HASHIFY_API_KEY = "hashify_api_key";
    public static final String HASHIFY_ENABLED = "hashify_enabled";
    public static final String HASHIFY_URL = "hashify_url";

}
