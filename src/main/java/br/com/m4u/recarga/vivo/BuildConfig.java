package br.com.m4u.recarga.vivo;

public final class BuildConfig {
  public static final String APPLICATION_ID = "br.com.m4u.recarga.vivo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "producao";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "v2.18.2";
  public static final boolean DEBUG = false;
  public static final boolean isProduction=true;
}
