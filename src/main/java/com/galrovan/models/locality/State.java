/*
 * A state with its list of areas, plus static helpers that keep every state and the chosen state
 * in PrefsUtils. saveStatesInPreferences writes the whole list as JSON under "stateJSON", and
 * getAll reads that text back and parses it, so getAll finds nothing until a save has happened.
 * The selected id and name are stored under their own keys, apart from the list. Parsing logs each
 * state and its areas through print.
 */
package com.galrovan.models.locality;

import com.galrovan.AppConfig;
import com.galrovan.utils.DebugLog;
import com.galrovan.utils.PrefsUtils;
import com.galrovan.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class State {

    @Expose private boolean highlight;
    @Expose private String id;
    @Expose private String name;
    @Expose private ArrayList<Area> areas = new ArrayList<>();

    public void print() {
        DebugLog.log("State ============");
        DebugLog.log("id = "+ getId());
        DebugLog.log("Name = "+ getName());
        DebugLog.log("Highlight = "+ isHighlight());
        for (Area a: getAreas()){
            a.print();
        }
    }

    public String getId() {
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public ArrayList<Area> getAreas() {
        // When Gson sets areas to null from a JSON null, a new empty list is returned; it is not
        // stored, so adding to it does not change the state.
        return (areas == null) ?  new ArrayList<Area>(): areas;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }

    public static void saveStatesInPreferences(ArrayList<State> states){
        // This Gson is built without excludeFieldsWithoutExposeAnnotation, so every non-transient
        // field is written, not only the @Expose ones. Each call replaces the previous stored
        // list.
        PrefsUtils.setString("stateJSON", new GsonBuilder().create().toJson(states));
    }

    public static ArrayList<State> getAll() {
        String json = PrefsUtils.getString("stateJSON");
        // An empty stored string skips parsing and yields a new empty list.
        if (json.equals("")){
            return new ArrayList<>();
        }
        else {
            return getStatesFromJSONString(json);
        }
    }

    public static String getSelectedStateId() {
        return PrefsUtils.getString("selectedStateId");
    }
    public static void setSelectedStateId(String value) {
        PrefsUtils.setString("selectedStateId", value);
    }

    public static String getSelectedStateName() {
        return PrefsUtils.getString("selectedStateName");
    }
    public static void setSelectedStateName(String value) {
        PrefsUtils.setString("selectedStateName", value);
    }

    private static ArrayList<State> getStatesFromJSONString(String json){
        ArrayList<State> states = new ArrayList<State>();
        Gson gson = new GsonBuilder().create();
        JsonReader reader = new JsonReader(new StringReader(json));
        // When AppConfig.strictJson is false the reader is lenient and accepts JSON such as
        // unquoted names or single-quoted strings.
        if (!AppConfig.strictJson) reader.setLenient(true);
        try {
            Type type = new TypeToken<ArrayList<State>>() {
            }.getType();
            // If this call throws, states keeps the empty list created above, and that list is
            // returned after the exception is printed.
            states = gson.fromJson(reader, type);
            for (State s: states){
                s.print();
            }
        }
        catch (JsonSyntaxException e){
            // Both catch blocks only print the stack trace, so a malformed stored string gives an
            // empty list instead of an exception.
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return states;
    }
}
