package ru.eldedor.itnewsreader;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private Context mContext;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        this.mContext = context;
        this.mPreferences = mContext.getSharedPreferences(AppConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     *
     * @param id имя значения
     * @return - int значение из настроек
     */
    public int getIntValuePrefs(String id){
        return mPreferences.getInt(id, 0);
    }


    /**
     *
     * @param id имя значения
     * @return - String значение из настроек
     */
    public String getStringValuePrefs(String id){
        return mPreferences.getString(id, "");
    }


    /**
     *
     * @param id имя значения
     * @return - boolean значение из настроек, по умолчанию returned true значения
     */
    public boolean getBooleanValuePrefs(String id){
        return mPreferences.getBoolean(id, true);
    }


    /**
     *
     * @param id имя значения
     * @param value (int) и будет добавлено в настройки
     */
    public void putIntValuePrefs(String id, int value){
        editor = mPreferences.edit();
        editor.putInt(id, value);
        editor.commit();
    }


    /**
     *
     * @param id имя значения
     * @param value (String) и будет добавлено в настройки
     */
    public void putStringValuePrefs(String id, String value){
        editor = mPreferences.edit();
        editor.putString(id, value);
        editor.commit();
    }


    /**
     *
     * @param id имя значения
     * @param value (boolean) и будет добавлено в настройки
     */
    public void putBooleanValuePrefs(String id, boolean value){
        editor = mPreferences.edit();
        editor.putBoolean(id, value);
        editor.commit();
    }
}
