package com.valnovia.netgps.service;

import android.os.Bundle;

/**
 * Container for a bundle of data.
 */

public class EventBundle {

  /**
   * Public and mutable, and nothing here initializes it, so it may be null.
   */
  public Bundle data;

}
