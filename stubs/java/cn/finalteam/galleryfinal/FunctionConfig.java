/**
 * Stand-in for GalleryFinal's FunctionConfig (what the picker may do): the stand-in picker always
 * crops, to cropWidth x cropHeight (a square with setCropSquare). The camera, edit and force-crop
 * switches change nothing, as there is no picker screen to offer them on.
 */
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    final int cropWidth;
    final int cropHeight;
    final boolean cropSquare;

    private FunctionConfig(Builder builder) {
        this.cropWidth = builder.cropWidth;
        this.cropHeight = builder.cropHeight;
        this.cropSquare = builder.cropSquare;
    }

    public static class Builder {
        private int cropWidth;
        private int cropHeight;
        private boolean cropSquare;

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setForceCrop(boolean force) {
            return this;
        }

        public Builder setCropSquare(boolean square) {
            this.cropSquare = square;
            return this;
        }

        public Builder setCropWidth(int width) {
            this.cropWidth = width;
            return this;
        }

        public Builder setCropHeight(int height) {
            this.cropHeight = height;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
