/*
 * Turns response JSON into lists of app models. Most parsers catch exceptions and return whatever
 * they built before the failure, so malformed input yields an empty or partial list rather than an
 * error. Methods that take a String parse a top-level JSON array, while those that take a
 * JSONObject read one named array from an already parsed response. parseEveryday reuses
 * parseMusicArray, and fields that are missing become empty strings through optString.
 */
package app.net.http;

import com.android.process.player.Music;

import app.model.Artist;
import app.model.Catalog;
import app.model.Ranking;
import app.model.SongList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonParser {
	
	
	/**
	 * Elements that are not strings are converted by optString, so the number 5 becomes "5". Input
	 * that is not an array leaves the list empty.
	 */
	public static ArrayList<String> parseStringList(String json) {
		ArrayList<String> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				list.add(array.optString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Maps the keys id, title, author, pic, url and lrc onto Music. An element that is not an
	 * object makes optJSONObject return null, and the exception that follows ends the loop,
	 * keeping only the earlier entries.
	 */
	public static ArrayList<Music> parseMusicList(String json) {
		ArrayList<Music> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.optJSONObject(i);
				Music music = new Music();
				music.id = object.optString("id");
				music.title = object.optString("title");
				music.artist = object.optString("author");
				music.cover = object.optString("pic");
				music.url = object.optString("url");
				music.lrcUrl = object.optString("lrc");
				list.add(music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Uses the same mapping as parseMusicList but over an array that is already parsed. A null
	 * array throws on length(), which is caught and gives an empty list.
	 */
	public static ArrayList<Music> parseMusicArray(JSONArray array) {
		ArrayList<Music> list = new ArrayList<>();
		try {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.optJSONObject(i);
				Music music = new Music();
				music.id = object.optString("id");
				music.title = object.optString("title");
				music.artist = object.optString("author");
				music.cover = object.optString("pic");
				music.url = object.optString("url");
				music.lrcUrl = object.optString("lrc");
				list.add(music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析榜单
	 */
	public static ArrayList<Ranking> parseRankList(JSONObject data) {
		ArrayList<Ranking> list = new ArrayList<>();
		try {
			JSONArray array = data.optJSONArray("ranklist");
			// optJSONArray returns null when ranklist is missing, so this call throws and the
			// result is an empty list.
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.optJSONObject(i);
				Ranking ranking = new Ranking();
				ranking.id = object.optString("id");
				ranking.name = object.optString("name");
				ranking.pic = object.optString("pic");
				ranking.subtitle = object.optString("subtitle");
				list.add(ranking);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析专辑列表
	 */
	public static ArrayList<Catalog> parseCatalogs(String data) {
		// Catalogs come from a top-level array string, unlike rankings, which are read from the
		// ranklist key of a parsed object.
		ArrayList<Catalog> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(data);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.optJSONObject(i);
				Catalog item = new Catalog();
				item.id = object.optString("id");
				item.name = object.optString("name");
				item.pic = object.optString("pic");
				item.subtitle = object.optString("subtitle");
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析歌单
	 */
	public static ArrayList<SongList> parseSongSets(JSONObject data) {
		ArrayList<SongList> list = new ArrayList<>();
		try {
			// Only id, name and pic are read for each song list; no subtitle is filled here.
			JSONArray array = data.optJSONArray("set");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.optJSONObject(i);
				SongList item = new SongList();
				item.id = object.optString("id");
				item.name = object.optString("name");
				item.pic = object.optString("pic");
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析每日推荐
	 */
	public static ArrayList<Music> parseEveryday(JSONObject data) {
		try {
			// A missing everyday key passes null to parseMusicArray, which returns an empty list
			// itself. This catch handles a null data object.
			JSONArray array = data.optJSONArray("everyday");
			return parseMusicArray(array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
	
	/**
	 * 解析pic数据
	 */
	public static String parsePic(JSONObject data, String key) {
		String pic = "";
		try {
			// Reads data[key].pic: with key banner, {"banner":{"pic":"p.jpg"}} gives p.jpg. A
			// missing key or null data leaves the empty string, and only NullPointerException is
			// caught.
			pic = data.optJSONObject(key).optString("pic");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return pic;
	}
	
	/**
	 * 热门歌手
	 */
	public static ArrayList<Artist> parseSingers(JSONObject data) {
		ArrayList<Artist> list = new ArrayList<>();
		try {
			// Only name and pic are filled for each singer, and a missing singer key gives an
			// empty list.
			JSONArray array = data.optJSONArray("singer");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.optJSONObject(i);
				Artist artist = new Artist();
				artist.name = object.optString("name");
				artist.pic = object.optString("pic");
				list.add(artist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
