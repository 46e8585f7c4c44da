/*
 * Stores search keywords as a JSON array string under one preferences key, newest first.
 * addSearchHistory puts the new keyword at the front, copies older entries after it without
 * duplicates, and caps the length. getSearchHistory parses the array back into a list,
 * removeSearchHistory rewrites the array without one keyword, and clearSearchHistory deletes the
 * key. Parse errors are logged and leave the stored string unchanged.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchHistory {

    public static void clearSearchHistory(Context context) {
        PrefsUtil.removeValue(context, "_search_history_");
    }

    /**
     * A null array throws a NullPointerException inside the try, which is caught and counted as
     * not found.
     */
    public static boolean containsString(JSONArray jsonArray, String targetString) {
        try {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String value = jsonArray.optString(i);
                if (value.equals(targetString)) {
                    return true;
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ArrayList<String> removeSearchHistory(Context context, final String keyword) {
        // A null or empty keyword leaves storage untouched, and the method just returns the
        // current history.
        if (keyword == null) {
            return getSearchHistory(context);
        }
       if (keyword.length() == 0) {
            return getSearchHistory(context);
       }

        ArrayList<String> list = new ArrayList<>();
        try {
            String historyString = PrefsUtil.getString2(context, "_search_history_", null);
            if (historyString == null) {
                return list;
            }

            // 删除与关键字相同的历史纪录
            JSONArray oldArray = new JSONArray(historyString);
            int length = oldArray.length();
            JSONArray newArray = new JSONArray();

            for (int i = 0; i < length; i++) {
                String text = oldArray.optString(i);
                // Every entry equal to the keyword is dropped and the rest keep their order. The
                // filtered array is written back even when nothing matched.
                if (!text.equals(keyword)) {
                    newArray.put(text);
                    list.add(text);
                }
            }

            PrefsUtil.putValue(context, "_search_history_", newArray.toString());

        } catch (JSONException ex) {
            ex.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return list;
    }

    // 获取我的历史纪录
    public static ArrayList<String> getSearchHistory(Context context) {
        // A missing key gives an empty list. If the stored string fails to parse, the error is
        // logged and the empty list is returned.
        ArrayList<String> list = new ArrayList<>();
        try {
            String historyString = PrefsUtil.getString2(context, "_search_history_", null);
            if (historyString == null) {
                return list;
            }

            JSONArray array = new JSONArray(historyString);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String text = array.optString(i);
                list.add(text);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return list;
    }

    // 设置我的历史纪录
    public static void addSearchHistory(Context context, String keyword) {
        if (keyword == null) {
            return;
        }
        if (keyword.length() == 0) {
            return;
        }

        try {
            JSONArray array = new JSONArray();
            array.put(keyword);

            String historyString = PrefsUtil.getString2(context, "_search_history_", null);

            if (historyString == null) {
                PrefsUtil.putValue(context, "_search_history_", array.toString());
                return;
            }

            // 添加历史纪录
            JSONArray oldArray = new JSONArray(historyString);
            int length = oldArray.length();

            // Example: stored [a, b, c] with keyword b gives [b, a, c], because b is already in
            // the new array and is skipped. With ten stored entries that all differ from the
            // keyword, the loop breaks once the ninth element is added, so at most nine entries
            // are kept.
            for (int i = 0; i < length; i++) {
                if (!(containsString(array, oldArray.optString(i)))) {
                    array.put(oldArray.opt(i));

                    // 超过8条后停止添加
                    if (array.length() > 8) {
                        break;
                    }
                }
            }

            PrefsUtil.putValue(context, "_search_history_", array.toString());

        } catch (JSONException ex) {
            ex.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
