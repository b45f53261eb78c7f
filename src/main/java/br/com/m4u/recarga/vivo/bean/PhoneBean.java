package br.com.m4u.recarga.vivo.bean;

import java.io.Serializable;

/**
 * Plain holder without behavior. Every field stays null or false until a caller assigns it.
 */
public class PhoneBean implements Serializable {
    private static final long serialVersionUID = -5633658482667472001L;

    public String originalNumber;

    public boolean hasCSP;

    public String CSP;

    public boolean hasDDD;

    public String DDD;

    /**
     * Usar esta propriedade para validar se o telefone após limpo (sem formatação mas já incluído o CSP e o DDD) esta correto
     */
    public String localNumber;

    public String cleanNumber;

    public String formattedNumber;

    /**
     * Se esta no Brasil
     */
    public boolean inBrazil;

    /**
     * Informa se o número original se encontra no formato internacional
     */
    public boolean originalInternationalFormat;
}
