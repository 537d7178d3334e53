/*
 * Loads one cocktail by id with a GET request that carries the content token, user token and user
 * id, and unpacks the response into Data. getData fills the fields in a fixed order. Keys read
 * with get methods must be present, while method_description, like, likes_count, blocks and
 * shareUrl are optional and fall back to defaults. When a required key is missing, the
 * JSONException stops parsing, and the fields filled before it stay in the returned Data.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Block;
import com.valrato.types.Category;
import com.valrato.types.Ingredient;
import com.valrato.types.Picture;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CocktailQuery extends WebQuery {
	public class Data extends WebQueryData {
		public String id;
		public String name;
		public Category glass;
		public int proof;
		public int method;
		public String method_desc;
		public ArrayList<Category> tastes;
		public ArrayList<Category> styles;
		public ArrayList<Ingredient> ingredients;
		public ArrayList<Block> blocks;
		public boolean like;
		public int likes_count;
		public ArrayList<Picture> pictures;
		public String shareURL;

		/**
		 * The string fields and glass stay null until getData parses them. The lists start empty,
		 * so callers can iterate them even after a failed request.
		 */
		public Data() {
			proof = 0;
			method = 0;
			tastes = new ArrayList<Category>();
			styles = new ArrayList<Category>();
			ingredients = new ArrayList<Ingredient>();
			blocks = new ArrayList<Block>();
			like = false;
			likes_count = 0;
			pictures = new ArrayList<Picture>();
		}
	}

	public CocktailQuery(final AppSettings settings, final String cocktailID) {
		super("GET");

		mURLBuilder.setPath("cocktails/" + cocktailID);
		mURLBuilder.setParameter(WebQuery.DEVICE_TOKEN, settings.getContentToken());
		mURLBuilder.setParameter(WebQuery.USER_TOKEN, settings.getUserToken());
		mURLBuilder.setParameter(WebQuery.USER_ID, settings.getUserId());
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult()) {
			try {
				data.id = mJSONResponse.getString("id");
				data.name = mJSONResponse.getString("name");
				data.glass = Category.parse(mJSONResponse.getJSONObject("glass"));
				data.proof = mJSONResponse.getInt("proof");
				data.method = mJSONResponse.getInt("method");
				data.method_desc = mJSONResponse.optString("method_description");

				JSONArray stylesArray = mJSONResponse.getJSONArray("styles");
				for (int i = 0; i < stylesArray.length(); i++) {
					data.styles.add(Category.parse(stylesArray.getJSONObject(i)));
				}

				JSONArray tastesArray = mJSONResponse.getJSONArray("tastes");
				for (int i = 0; i < tastesArray.length(); i++) {
					data.tastes.add(Category.parse(tastesArray.getJSONObject(i)));
				}

				JSONArray ingredientsArray = mJSONResponse.getJSONArray("ingredients");
				for (int i = 0; i < ingredientsArray.length(); i++) {
					data.ingredients.add(Ingredient.parse(ingredientsArray.getJSONObject(i)));
				}

				data.like = mJSONResponse.optBoolean("like", false);
				data.likes_count = mJSONResponse.optInt("likes_count", 0);

				// Pictures sit under pictures.childrens, and each entry must have a picture path.
				// optInt gives goal_type 0 when it is absent, so such entries get no video.
				JSONArray picsArray = mJSONResponse.getJSONObject("pictures").getJSONArray("childrens");
				for (int i = 0; i < picsArray.length(); i++) {
					JSONObject pic = picsArray.getJSONObject(i);
					Picture picture = new Picture();
					picture.path = pic.getString("picture");
					// goal type 7 carries a video id
					switch (pic.optInt("goal_type")) {
					case 7:
						picture.video = pic.getString("goal_id");
						break;
					}
					data.pictures.add(picture);
				}
				// Blocks may be absent; optJSONArray then returns null and the blocks list stays
				// empty.
				JSONArray blocks = mJSONResponse.optJSONArray("blocks");
				if (blocks != null) {
					for (int i = 0; i < blocks.length(); i++) {
						data.blocks.add(Block.parse(blocks.getJSONObject(i), -1));
					}
				}
				data.shareURL = mJSONResponse.optString("shareUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
