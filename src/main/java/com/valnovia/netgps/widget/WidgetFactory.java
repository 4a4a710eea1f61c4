package com.valnovia.netgps.widget;

/**
 * Ids 1 to 13 each map to exactly one widget class.
 */
public class WidgetFactory {
  /**
   * generate a new widget based on the identifier
   * @param identifier the widget type id
   * @return the new widget, or null for an unknown identifier
   */
  public static BaseWidgetItem createWidget(final int identifier) {
      // Each call returns a new instance, never a shared one.
      switch (identifier) {
        case 7:
          return new Accuracy();
        case 6:
          return new Alt();
        case 9:
          return new Dop();
        case 2:
          return new Hdg();
        case 3:
          return new Hdt();
        case 4:
          return new Lat();
        case 5:
          return new Lon();
        case 13:
          return new MagAcc();
          case 10:
            return new SatCount();
        case 11:
          return new SatList();
        case 12:
          return new SatView();
        case 8:
          return new Spd();

        case 1:
          return new Test();

      }

    // Any other id, including 0 or above 13, yields null, so callers must check.
    return null;
  }
}
