package com.mikepenz.meteocons_typeface_library;

public final class R {

    /**
     * The string ressources for Typefaces and Font-Mappings
     */
    public static final class string {
        /**
         * Typeface Ressources
         */
        public static final int define_font_meteocons = 2131165263;
        public static final int define_AndroidIconics = 2131165253;

        /**
         * Library Ressources
         */
        public static final int library_AndroidIconics_author = 2131165297;
        public static final int library_AndroidIconics_authorWebsite = 2131165298;
        public static final int library_AndroidIconics_isOpenSource = 2131165299;
        public static final int library_AndroidIconics_libraryDescription = 2131165300;
        public static final int library_AndroidIconics_libraryName = 2131165301;
        public static final int library_AndroidIconics_libraryVersion = 2131165302;
        public static final int library_AndroidIconics_libraryWebsite = 2131165303;
        public static final int library_AndroidIconics_licenseId = 2131165304;
        public static final int library_AndroidIconics_owner = 2131165305;
        public static final int library_AndroidIconics_repositoryLink = 2131165306;
        public static final int library_AndroidIconics_year = 2131165307;
        /**
         * Default Ressources
         */
        public static final int app_name = 2131165239;
    }

    /**
     * The attrs defined in this library
     */
    public static final class attr {
        public static final int iiv_icon = 2130772320;
        public static final int iiv_color = 2130772321;
        public static final int iiv_size = 2130772322;
        public static final int iiv_padding = 2130772323;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a IconicsImageView.
         */
        public static final int[] IconicsImageView = {
                2130772320, 2130772321, 2130772322, 2130772323, 2130772324,
                2130772325, 2130772326, 2130772327
        };
        /**
         * <p>This symbol is the offset where the {@link R.attr#iiv_icon}
         * attribute's value can be found in the {@link #IconicsImageView} array.
         */
        public static final int IconicsImageView_iiv_icon = 0;
        public static final int IconicsImageView_iiv_color = 1;
        public static final int IconicsImageView_iiv_size = 2;
        public static final int IconicsImageView_iiv_padding = 3;
    }
}
