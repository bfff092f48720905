package com.norvatra.ikecamera;

public final class R {
  private R() {}

  public static final class attr {
    public static final int previewScaleType = 0x7f0401e2;

    private attr() {}
  }

  public static final class id {
    public static final int fitHeight = 0x7f0900f1;

    public static final int fitWidth = 0x7f0900f3;

    public static final int stretchCenter = 0x7f0901c9;

    private id() {}
  }

  public static final class string {
    public static final int app_name = 0x7f10005b;

    private string() {}
  }

  public static final class styleable {
    public static final int[] Camera2Preview = {
      0x7f0401e2
    };
    /**
      <p>This symbol is the offset where the {@link com.norvatra.ikecamera.R.attr#previewScaleType}
      attribute's value can be found in the {@link #Camera2Preview} array.

      <p>Attribute name: previewScaleType
     */

    public static final int Camera2Preview_previewScaleType = 0;
    public static final int[] CameraPreview = {
      0x7f0401e2
    };
    /**
      <p>This symbol is the offset where the {@link com.norvatra.ikecamera.R.attr#previewScaleType}
      attribute's value can be found in the {@link #CameraPreview} array.

      <p>Attribute name: previewScaleType
     */

    public static final int CameraPreview_previewScaleType = 0;

    private styleable() {}
  }
}
