/*
 * Holds one list entry, read either by Gson or from a JSONObject, and turns it back into JSON with
 * toJson using the same keys. Getters return the raw strings, getTitle falls back to the name, and
 * the is-methods classify the entry by its type string. getIngredientsText scales leading
 * quantities using QUANTITY, parseAmount and formatAmount. getShareText joins the name, the
 * labels, the scaled ingredients, the instructions and the share URL into one text. The bookmark
 * flag and the row id live only in memory and are not part of either JSON form.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import grill.rezepte.bbq.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One item of a "recipes" list: a recipe or a promo card. Gson fills the fields through the
 * no-arg constructor; a recipe rebuilt from its JSON keeps that object in json.
 */
public class Recipe {

    /**
     * A leading whole number, decimal with a comma, fraction or mixed number such as "1 1/2".
     * Numbers followed by a digit, '.', ',', '/' or '-' (e.g. "1.000", "2-3") are left alone.
     */
    private static final Pattern QUANTITY = Pattern.compile("^(\\s*)(\\d+ \\d+/\\d+|\\d+/\\d+|\\d+(?:,\\d+)?)(?![\\d.,/-])(.*)$", Pattern.DOTALL);

    @Expose
    @SerializedName("recipe_id")
    private String recipeId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("link")
    private String link;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("ingredients")
    private String ingredients;

    @Expose
    @SerializedName("instructions")
    private String instructions;

    @Expose
    @SerializedName("promo_text")
    private String promoText;

    @Expose
    @SerializedName("share_url")
    private String shareUrl;

    @Expose
    @SerializedName("tip")
    private String tip;

    @Expose
    @SerializedName("credits")
    private String credits;

    @Expose
    @SerializedName("num_persons")
    private String numPersons;

    @Expose
    @SerializedName("num_servings")
    private String numServings;

    @Expose
    @SerializedName("prep_time")
    private String prepTime;

    /**
     * Gson and optBoolean both leave this false when the key is absent.
     */
    @Expose
    @SerializedName("hidden")
    private boolean hidden;

    @Expose
    @SerializedName("bookmark_disabled")
    private boolean bookmarkDisabled;

    /**
     * Transient, so Gson neither reads nor writes these.
     */
    public transient JSONObject json;
    private transient long rowId;
    /**
     * Only the JSON constructor and setBookmarked set this, so an instance built by Gson starts
     * unbookmarked.
     */
    private transient boolean bookmarked;

    /**
     * Leaves json null and every field null or false until Gson fills them.
     */
    public Recipe() {
    }

    /**
     * Reads each key through getString, so an absent key and a JSON null both give a Java null;
     * the two flags use optBoolean, which gives false when the key is missing.
     */
    public Recipe(JSONObject json, boolean bookmarked) {
        // Keeps a reference to the passed object rather than building a new one.
        this.json = json;
        this.bookmarked = bookmarked;
        recipeId = getString(json, "recipe_id");
        name = getString(json, "name");
        title = getString(json, "title");
        description = getString(json, "description");
        link = getString(json, "link");
        type = getString(json, "type");
        imageUrl = getString(json, "image_url");
        ingredients = getString(json, "ingredients");
        instructions = getString(json, "instructions");
        promoText = getString(json, "promo_text");
        shareUrl = getString(json, "share_url");
        tip = getString(json, "tip");
        credits = getString(json, "credits");
        numPersons = getString(json, "num_persons");
        numServings = getString(json, "num_servings");
        prepTime = getString(json, "prep_time");
        hidden = json.optBoolean("hidden");
        bookmarkDisabled = json.optBoolean("bookmark_disabled");
    }

    private static String getString(JSONObject json, String key) {
        // isNull is true for a missing key as well as for JSONObject.NULL; otherwise optString
        // turns the value into text, so a number 4 becomes "4".
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Writes the same keys the constructor reads; null values are left out.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("recipe_id", recipeId);
            object.put("name", name);
            object.put("title", title);
            object.put("description", description);
            object.put("link", link);
            object.put("type", type);
            object.put("image_url", imageUrl);
            object.put("ingredients", ingredients);
            object.put("instructions", instructions);
            object.put("promo_text", promoText);
            object.put("share_url", shareUrl);
            object.put("tip", tip);
            object.put("credits", credits);
            object.put("num_persons", numPersons);
            object.put("num_servings", numServings);
            object.put("prep_time", prepTime);
            // The two flags are always written, so passing this output back through the JSON
            // constructor gives the same fields; a new field has to be added here and in the
            // constructor alike.
            object.put("hidden", hidden);
            object.put("bookmark_disabled", bookmarkDisabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public String getName() {
        return this.name;
    }

    public String getTitle() {
        // An empty or null title falls back to name, e.g. title "" and name "Spareribs" give
        // "Spareribs".
        return TextUtils.isEmpty(this.title) ? this.name : this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getLink() {
        return this.link;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getIngredients() {
        return this.ingredients;
    }

    public String getInstructions() {
        return this.instructions;
    }

    public String getPromoText() {
        return this.promoText;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getTip() {
        return this.tip;
    }

    public String getCredits() {
        return this.credits;
    }

    public String getRecipeId() {
        return this.recipeId;
    }

    /**
     * The recipe id, the key under which the list activity keeps the bookmark state.
     */
    public String getId() {
        return this.recipeId;
    }

    /**
     * The row id of the bookmark, -1 when the insert failed.
     */
    public void setId(long id) {
        this.rowId = id;
    }

    public String getNumPersons() {
        return this.numPersons;
    }

    public String getNumServings() {
        return this.numServings;
    }

    public String getPrepTime() {
        return this.prepTime;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * A missing type counts as a recipe.
     */
    public boolean isRecipe() {
        return TextUtils.isEmpty(this.type) || "recipe".equals(this.type);
    }

    public boolean isPromoApp() {
        // An exact, case-sensitive match: a null type gives false here, while isRecipe counts it
        // as a recipe.
        return "promo_app".equals(this.type);
    }

    public boolean isPromoWebsite() {
        return "promo_website".equals(this.type);
    }

    public boolean isBookmarked() {
        return this.bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public boolean isBookmarkDisabled() {
        return this.bookmarkDisabled;
    }

    /**
     * Scales each line's leading quantity from num_servings to servings, e.g. "1,5 EL Senf" for 4
     * gives "0,75 EL Senf" for 2. Lines without a quantity and headings ending in ':' stay as
     * they are; at the recipe's own count, without a numeric num_servings or with servings below
     * 1 the text is returned as written.
     */
    public String getIngredientsText(int servings) {
        double factor;
        try {
            // An int divided by a double gives a double, so num_servings "4" and servings 2 give
            // 0.5. A null num_servings throws NullPointerException at trim, and text such as "ca.
            // 4" throws NumberFormatException; the catch handles both.
            factor = servings / parseAmount(this.numServings.trim());
        } catch (Exception e) {
            return this.ingredients;
        }
        // A num_servings of "0" makes the factor infinite and "0/0" makes it NaN; both, like a
        // factor of 1, keep the text unchanged. Null ingredients also return here, before split is
        // reached.
        if (this.ingredients == null || servings <= 0 || factor == 1 || Double.isInfinite(factor) || Double.isNaN(factor)) {
            return this.ingredients;
        }
        // Limit -1 keeps trailing empty strings, so blank lines and a final newline survive the
        // join at the end.
        String[] lines = this.ingredients.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = QUANTITY.matcher(lines[i]);
            // Group 1 holds the leading whitespace, group 2 the number and group 3 the rest of the
            // line. A line like "Salz" fails the match and is kept as it is.
            if (lines[i].trim().endsWith(":") || !matcher.matches()) {
                continue;
            }
            // Traced: "1 1/2 Tassen Mehl" with factor 2 gives the groups "", "1 1/2" and " Tassen
            // Mehl", an amount of 1.5 * 2 = 3, and the line "3 Tassen Mehl".
            double amount = parseAmount(matcher.group(2)) * factor;
            // A quantity such as "1/0" parses to infinity, and that line stays untouched.
            if (!Double.isInfinite(amount) && !Double.isNaN(amount)) {
                lines[i] = matcher.group(1) + formatAmount(amount) + matcher.group(3);
            }
        }
        return TextUtils.join("\n", lines);
    }

    /**
     * Reads "4", "1,5", "1/2" or "1 1/2".
     */
    private static double parseAmount(String text) {
        double sum = 0;
        // Each space-separated part is added, so "1 1/2" is 1 + 0.5 = 1.5. Two spaces in a row
        // give an empty part, which makes parseDouble throw NumberFormatException.
        for (String part : text.split(" ")) {
            int slash = part.indexOf('/');
            // The comma is replaced only in parts without a slash, so "1,5" reads as 1.5, while
            // each side of a fraction has to be plain digits.
            sum += slash < 0 ? Double.parseDouble(part.replace(',', '.'))
                    : Double.parseDouble(part.substring(0, slash)) / Double.parseDouble(part.substring(slash + 1));
        }
        return sum;
    }

    /**
     * German style: 2 gives "2", 0.75 gives "0,75", 1.5 gives "1,5".
     */
    private static String formatAmount(double amount) {
        // The pattern keeps at most two decimals and uses no grouping: 1/3 gives "0,33" and 1500
        // gives "1500". A new formatter is built on each call.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(amount);
    }

    public String getIngredientsLabel(Context context, int servings) {
        // The servings argument is not used; this returns the plain label.
        return context.getString(R.string.recipe_ingredients_label);
    }

    public String getIngredientsLabelWithServings(Context context, int servings) {
        // servings selects the plural form and is also passed in as the format argument.
        return context.getResources().getQuantityString(R.plurals.recipe_ingredients_label_servings, servings, servings);
    }

    public String getInstructionsLabel(Context context) {
        if (TextUtils.isEmpty(this.prepTime)) {
            return context.getString(R.string.recipe_instructions_label);
        }
        // prepTime is passed as the format argument of the label that shows the time.
        return context.getString(R.string.recipe_instructions_label_time, this.prepTime);
    }

    /**
     * The ingredients label names the servings when the recipe has its own count, as on the page.
     */
    public String getShareText(Context context, int servings) {
        String ingredientsLabel = TextUtils.isEmpty(this.numServings)
                ? getIngredientsLabel(context, servings) : getIngredientsLabelWithServings(context, servings);
        // getIngredientsText scales the ingredients part to the same servings that the label
        // names.
        return this.name + "\n\n"
                + ingredientsLabel + "\n" + getIngredientsText(servings) + "\n\n"
                + getInstructionsLabel(context) + "\n" + this.instructions + "\n\n"
                + this.shareUrl;
    }
}
