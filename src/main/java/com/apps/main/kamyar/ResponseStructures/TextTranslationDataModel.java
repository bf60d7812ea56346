/*
 * Nests translated text under data, then a list of translations, each holding one translatedText
 * string.
 */
package com.apps.main.kamyar.ResponseStructures;

import java.util.ArrayList;

public class TextTranslationDataModel {

    public DataModel data;

    public class DataModel{
        public ArrayList<translation> translations;

        public class translation{
            public  String translatedText;
        }
    }
}
