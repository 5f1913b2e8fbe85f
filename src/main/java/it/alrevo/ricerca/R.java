package it.alrevo.ricerca;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int banner_sito = 2130968576;
        public static int ic_campanella = 2130968583;
        public static int ic_canale = 2130968584;
        public static int ic_cerca = 2130968585;
        public static int ic_community = 2130968586;
        public static int ic_crediti = 2130968587;
        public static int ic_dona = 2130968588;
        public static int ic_instagram = 2130968589;
        public static int ic_notifica = 2130968590;
        public static int ic_novita = 2130968591;
        public static int ic_playlist = 2130968592;
        public static int ic_post = 2130968593;
        public static int ic_preferiti = 2130968594;
        public static int ic_sito = 2130968595;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
    }

    public static final class style {
        private style() {}

        public static int Tema = 2131361792;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131296257;
    }

    public static final class color {
        private color() {}

        public static int bordo = 2130837506;
        public static int card = 2130837509;
        public static int fondo = 2130837510;
        public static int icona_fondo = 2130837511;
        public static int oro = 2130837514;
        public static int su_oro = 2130837515;
        public static int tenue = 2130837516;
        public static int testo = 2130837517;
    }
}
