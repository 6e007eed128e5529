/**
 * Stand-in for GalleryFinal's ThemeConfig (the picker screens' colours). The stand-in picker has
 * no screen to colour, so the settings change nothing.
 */
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    private ThemeConfig() {
    }

    public static class Builder {
        public Builder setTitleBarBgColor(int color) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
