package com.valrato.types;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content block of a cocktail: its type (1..9, see CocktailActivity), text, picture, the object
 * it points to (goal_type, goal_id) and its child blocks.
 */
public class Block {
	public int type;
	public int number = -1;
	public String text = "";
	public String picture;
	public int goal_type;
	public String goal_id;
	public ArrayList<Block> child_blocks = new ArrayList<Block>();

	public Block(){}

	/**
	 * number is the number the block shows, -1 for none. The children of a numbered text (6) or a
	 * fact block (7) are numbered 1..n.
	 */
	public static Block parse(JSONObject o, int number){
		try {
			Block b = new Block();
			b.type = o.getInt("type");
			b.number = number;
			b.text = o.optString("text");
			b.picture = o.optString("picture", null);
			b.goal_type = o.optInt("goal_type");
			b.goal_id = o.optString("goal_id", null);
			JSONArray children = o.optJSONArray("childrens");
			if (children != null) {
				boolean numbered = b.type == 6 || b.type == 7;
				for (int i = 0; i < children.length(); i++) {
					b.child_blocks.add(parse(children.getJSONObject(i), numbered ? i + 1 : -1));
				}
			}
			return b;
		} catch (JSONException e) {
			return null;
		}
	}
}
