/*
 * Builds request URLs for recipes, categories, search and the recipe web hook. Each URL joins a
 * host string resource, a path and query parameters. Every one ends with the shared package-name,
 * version-code and webp parameters from getCommonParams.
 */
package ixnevel.rezepte;

import android.content.Context;

import grill.rezepte.bbq.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import ixnevel.rezepte.util.AppUtils;

public class RecipeUrls {

    public static String getRecipesUrl(List<String> ids, Context context) {
        return getApiHost(context) + "/get_recipes?" + buildIdsParam(ids) + "&" + getCommonParams(context);
    }

    public static String getCategoriesUrl(Context context) {
        return getApiHost(context) + "/get_cat?" + getCommonParams(context);
    }

    /**
     * Search alone uses its own endpoint resource. The query is UTF-8 encoded, and null is
     * returned if that encoding is unsupported.
     */
    public static String getSearchUrl(String query, Context context) {
        try {
            return context.getString(R.string.search_endpoint) + "?q=" + URLEncoder.encode(query, "utf-8") + "&" + getCommonParams(context);
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    public static String getRecipesWebHookUrl(List<String> ids, Context context) {
        return getApiHost(context) + "/get_recipes_web_hook?" + buildIdsParam(ids) + "&" + getCommonParams(context);
    }

    private static String getApiHost(Context context) {
        return context.getString(R.string.api2_host);
    }

    private static String getCommonParams(Context c) {
        return "pn=" + AppUtils.getAppPackageName(c) + "&vcode=" + AppUtils.getVersionCode(c) + "&webp=true";
    }

    /**
     * Joins ids as repeated array-style parameters: ["12", "34"] gives "ids[]=12&ids[]=34". An
     * empty list gives an empty string, leaving "?&" before the common parameters.
     */
    private static String buildIdsParam(List<String> ids) {
        String idParam = "";
        boolean first = true;

        for (String id : ids) {
            if (first)
                first = false;
            else
                idParam += "&";
            idParam += "ids[]=" + id;
        }
        return idParam;
    }
}
