package ru.eldedor.itnewsreader;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
