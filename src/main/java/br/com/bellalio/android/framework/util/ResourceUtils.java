package br.com.bellalio.android.framework.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import br.com.bellalio.android.framework.R;

/**
 * Helper para recuperar informações sobre os recursos da aplicação.
 * 
 * 
 */
public class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    /**
     * Recupera uma string do bundle de resources.
     * 
     * @param context
     * @param id
     * @return
     */
    public static String getString(Context context, int id) {
	return context.getResources().getString(id);
    }
    
    /**
     * Recupera um boolean do bundle de resources.
     * 
     * @param context
     * @param id
     * @return
     */
    public static boolean getBoolean(Context context, int id) {
	return context.getResources().getBoolean(id);
    }

    /**
     * Recupera um recurso drawable a partir do ID passado por parâmetro
     * 
     * @param context
     * @param id
     * @return
     */
    public static Drawable getDrawable(Context context, int id) {
	// An unknown id, including 0, makes getDrawable throw Resources.NotFoundException. So
	// getDrawableByName throws for a missing name.
	return context.getResources().getDrawable(id);
    }

    /**
     * Recupera um recurso drawable a partir do nome passado por parâmetro.
     * 
     * Atenção, tenha certeza que a imagem informada existe dentro do R, caso
     * contrário será lançada uma exceção.
     * 
     * @param context
     * @param name
     * @return
     */
    public static Drawable getDrawableByName(Context context, String name) {
	int drawableId = getDrawableIdByName(context, name);
	return getDrawable(context, drawableId);
    }

    /**
     * Recupera o ID de um recurso drawable através do nome.
     * 
     * Atenção, tenha certeza que a imagem informada existe dentro do R, caso
     * contrário será retornado 0.
     * 
     * @param context
     * @param name
     * @return
     */
    public static int getDrawableIdByName(Context context, String name) {
	int id = 0;
	try {
	    // Only this library's R class is searched. The name must match a drawable field exactly,
	    // without extension.
	    Class<R> res = R.class;
	    for (Class<?> c : res.getDeclaredClasses()) {
		if (c.getSimpleName().equals("drawable")) {
		    java.lang.reflect.Field field = c.getDeclaredField(name);
		    // The field is static, so the argument to getInt is ignored.
		    id = field.getInt(c);
		    break;
		}
	    }
	} catch (NoSuchFieldException e) {
	    // Failures are only logged, and error logging is off while ERROR is false. The method then
	    // returns 0.
	    LogUtil.error(TAG, "Erro ao recurerar a imagem via reflexão! Verifique se o nome está errado e se a imagem existe no app.");
	} catch (Resources.NotFoundException e) {
	    LogUtil.error(TAG, "Erro ao recurerar a imagem via reflexão! Verifique se o nome está errado e se a imagem existe no app.");
	} catch (IllegalArgumentException e) {
	    LogUtil.error(TAG, "Erro ao recurerar a imagem via reflexão!");
	} catch (IllegalAccessException e) {
	    LogUtil.error(TAG, "Erro ao recurerar a imagem via reflexão!");
	}
	// 0 is never a valid resource id, so it signals not found.
	return id;
    }
}
