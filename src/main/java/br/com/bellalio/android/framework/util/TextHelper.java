package br.com.bellalio.android.framework.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Classe que provê métodos uteis para a manipulação e exibição de TextViews.
 * 
 */
public class TextHelper {

	/**
	 * Fonte <b>DAX Condensed Bold</b>. Nome do arquivo: {@code dax_condensed.ttf}.
	 */
	public static final String FONT_DAX_CONDENSED = "dax_condensed.ttf";
	/**
	 * Fonte <b>Roboto-Regular Bold</b>. Nome do arquivo: {@code Roboto-Regular.ttf}.
	 */
	public static final String FONT_ROBOTO_REGULAR = "Roboto-Regular.ttf";
	/**
	 * Fonte <b>Droid Sans Regular</b>. Nome do arquivo: {@code DroidSans.ttf}.
	 */
	public static final String FONT_DROID_SANS = "DroidSans.ttf";

	/**
	 * Retorna o objeto Typeface correspondente ao nome de uma fonte.
	 * 
	 * @param context Context
	 * @param fontName Nome da fonte. Exemplo: "Roboto-Regular.ttf"
	 * 
	 * @return Objeto Typeface
	 */
	public static Typeface getTypeface(Context context, String fontName) {
		// Loads the file from the app's assets on every call and caches nothing, so styling many
		// views creates one Typeface per view. fontName is a path relative to the assets root,
		// such as the FONT_ constants.
		AssetManager manager = context.getAssets();
		return Typeface.createFromAsset(manager, fontName);
	}

	/**
	 * Define o estilo da fonte de um TextView puxando o arquivo através de um nome formatado.<br>
	 * Os nomes formatados estão salvos como constantes de fontes dessa classe.
	 * 
	 * @param textView TextView do qual o texto vai ter o estilo alterado.
	 * @param fontName Nome da fonte. Exemplo: "Roboto-Regular.ttf"
	 * 
	 * @see Typeface
	 * @see TextHelper
	 * @see #FONT_DAX_CONDENSED
	 * @see #getTypeface(Context, String)
	 */
	public static void defineTextStyle(TextView textView, String fontName) {
		// A null TextView is silently skipped. fontName is passed on unchecked.
		if (textView != null) {
			Typeface typeface = getTypeface(textView.getContext(), fontName);
			textView.setTypeface(typeface);
		}
	}

}
