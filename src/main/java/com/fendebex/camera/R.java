package com.fendebex.camera;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static int CropImageView_cornerShape = 0;
        public static int CropImageView_cropAspectRatioX = 1;
        public static int CropImageView_cropAspectRatioY = 2;
        public static int CropImageView_cropAutoZoomEnabled = 3;
        public static int CropImageView_cropBackgroundColor = 4;
        public static int CropImageView_cropBorderCornerColor = 5;
        public static int CropImageView_cropBorderCornerLength = 6;
        public static int CropImageView_cropBorderCornerOffset = 7;
        public static int CropImageView_cropBorderCornerThickness = 8;
        public static int CropImageView_cropBorderLineColor = 9;
        public static int CropImageView_cropBorderLineThickness = 10;
        public static int CropImageView_cropCenterMoveEnabled = 11;
        public static int CropImageView_cropCornerCircleFillColor = 12;
        public static int CropImageView_cropCornerRadius = 13;
        public static int CropImageView_cropFixAspectRatio = 14;
        public static int CropImageView_cropFlipHorizontally = 15;
        public static int CropImageView_cropFlipVertically = 16;
        public static int CropImageView_cropGuidelines = 17;
        public static int CropImageView_cropGuidelinesColor = 18;
        public static int CropImageView_cropGuidelinesThickness = 19;
        public static int CropImageView_cropInitialCropWindowPaddingRatio = 20;
        public static int CropImageView_cropMaxCropResultHeightPX = 21;
        public static int CropImageView_cropMaxCropResultWidthPX = 22;
        public static int CropImageView_cropMaxZoom = 23;
        public static int CropImageView_cropMinCropResultHeightPX = 24;
        public static int CropImageView_cropMinCropResultWidthPX = 25;
        public static int CropImageView_cropMinCropWindowHeight = 26;
        public static int CropImageView_cropMinCropWindowWidth = 27;
        public static int CropImageView_cropMultiTouchEnabled = 28;
        public static int CropImageView_cropSaveBitmapToInstanceState = 29;
        public static int CropImageView_cropScaleType = 30;
        public static int CropImageView_cropShape = 31;
        public static int CropImageView_cropShowCropOverlay = 32;
        public static int CropImageView_cropShowLabel = 33;
        public static int CropImageView_cropShowProgressBar = 34;
        public static int CropImageView_cropSnapRadius = 35;
        public static int CropImageView_cropTouchRadius = 36;
        public static int CropImageView_cropperLabelText = 37;
        public static int CropImageView_cropperLabelTextColor = 38;
        public static int CropImageView_cropperLabelTextSize = 39;
        public static int[] CropImageView = {R.attr.cornerShape, R.attr.cropAspectRatioX, R.attr.cropAspectRatioY, R.attr.cropAutoZoomEnabled, R.attr.cropBackgroundColor, R.attr.cropBorderCornerColor, R.attr.cropBorderCornerLength, R.attr.cropBorderCornerOffset, R.attr.cropBorderCornerThickness, R.attr.cropBorderLineColor, R.attr.cropBorderLineThickness, R.attr.cropCenterMoveEnabled, R.attr.cropCornerCircleFillColor, R.attr.cropCornerRadius, R.attr.cropFixAspectRatio, R.attr.cropFlipHorizontally, R.attr.cropFlipVertically, R.attr.cropGuidelines, R.attr.cropGuidelinesColor, R.attr.cropGuidelinesThickness, R.attr.cropInitialCropWindowPaddingRatio, R.attr.cropMaxCropResultHeightPX, R.attr.cropMaxCropResultWidthPX, R.attr.cropMaxZoom, R.attr.cropMinCropResultHeightPX, R.attr.cropMinCropResultWidthPX, R.attr.cropMinCropWindowHeight, R.attr.cropMinCropWindowWidth, R.attr.cropMultiTouchEnabled, R.attr.cropSaveBitmapToInstanceState, R.attr.cropScaleType, R.attr.cropShape, R.attr.cropShowCropOverlay, R.attr.cropShowLabel, R.attr.cropShowProgressBar, R.attr.cropSnapRadius, R.attr.cropTouchRadius, R.attr.cropperLabelText, R.attr.cropperLabelTextColor, R.attr.cropperLabelTextSize};

        private styleable() {
        }
    }

    public static final class drawable {
        public static int ic_flip_24 = 0x7f080256;

        private drawable() {
        }
    }

    public static final class id {
        public static int CropOverlayView = 0x7f0a000b;
        public static int CropProgressBar = 0x7f0a000c;
        public static int ImageView_image = 0x7f0a000f;
        public static int camera_capture_container = 0x7f0a012f;
        public static int center = 0x7f0a013d;
        public static int centerCrop = 0x7f0a013e;
        public static int centerInside = 0x7f0a013f;
        public static int cropImageView = 0x7f0a0192;
        public static int fitCenter = 0x7f0a025b;
        public static int imageCropHeaderShadow = 0x7f0a0327;
        public static int imageCropMirror = 0x7f0a0328;
        public static int imageCropSave = 0x7f0a0329;
        public static int imageCropToolbar = 0x7f0a032a;
        public static int off = 0x7f0a052c;
        public static int on = 0x7f0a0530;
        public static int onTouch = 0x7f0a0534;
        public static int oval = 0x7f0a0561;
        public static int rectangle = 0x7f0a05b9;
        public static int rectangleHorizontalOnly = 0x7f0a05ba;
        public static int rectangleVerticalOnly = 0x7f0a05bb;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_camera_capture = 0x7f0d001d;
        public static int crop_image_view = 0x7f0d0052;
        public static int fragment_image_crop = 0x7f0d00b2;

        private layout() {
        }
    }

    public static final class attr {
        public static int cornerShape = 0x7f0301c2;
        public static int cropAspectRatioX = 0x7f030202;
        public static int cropAspectRatioY = 0x7f030203;
        public static int cropAutoZoomEnabled = 0x7f030204;
        public static int cropBackgroundColor = 0x7f030205;
        public static int cropBorderCornerColor = 0x7f030206;
        public static int cropBorderCornerLength = 0x7f030207;
        public static int cropBorderCornerOffset = 0x7f030208;
        public static int cropBorderCornerThickness = 0x7f030209;
        public static int cropBorderLineColor = 0x7f03020a;
        public static int cropBorderLineThickness = 0x7f03020b;
        public static int cropCenterMoveEnabled = 0x7f03020c;
        public static int cropCornerCircleFillColor = 0x7f03020d;
        public static int cropCornerRadius = 0x7f03020e;
        public static int cropFixAspectRatio = 0x7f03020f;
        public static int cropFlipHorizontally = 0x7f030210;
        public static int cropFlipVertically = 0x7f030211;
        public static int cropGuidelines = 0x7f030212;
        public static int cropGuidelinesColor = 0x7f030213;
        public static int cropGuidelinesThickness = 0x7f030214;
        public static int cropInitialCropWindowPaddingRatio = 0x7f030215;
        public static int cropMaxCropResultHeightPX = 0x7f030216;
        public static int cropMaxCropResultWidthPX = 0x7f030217;
        public static int cropMaxZoom = 0x7f030218;
        public static int cropMinCropResultHeightPX = 0x7f030219;
        public static int cropMinCropResultWidthPX = 0x7f03021a;
        public static int cropMinCropWindowHeight = 0x7f03021b;
        public static int cropMinCropWindowWidth = 0x7f03021c;
        public static int cropMultiTouchEnabled = 0x7f03021d;
        public static int cropSaveBitmapToInstanceState = 0x7f03021e;
        public static int cropScaleType = 0x7f03021f;
        public static int cropShape = 0x7f030220;
        public static int cropShowCropOverlay = 0x7f030221;
        public static int cropShowLabel = 0x7f030222;
        public static int cropShowProgressBar = 0x7f030223;
        public static int cropSnapRadius = 0x7f030224;
        public static int cropTouchRadius = 0x7f030225;
        public static int cropperLabelText = 0x7f030226;
        public static int cropperLabelTextColor = 0x7f030227;
        public static int cropperLabelTextSize = 0x7f030228;

        private attr() {
        }
    }

    public static final class xml {
        public static int cropper_library_file_paths = 0x7f180002;

        private xml() {
        }
    }
}
