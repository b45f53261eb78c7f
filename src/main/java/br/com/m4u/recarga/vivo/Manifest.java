/*
 * Exposes the custom C2D message permission name as a string constant.
 */
package br.com.m4u.recarga.vivo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.ericssoninovacao.click2buy.permission.C2D_MESSAGE";
    }
}
