/*
 * Pairs a zoom label, which a combo box shows through toString, with the scaling factor it stands
 * for.
 */
package de.garritix.lohnview.GUI.plugins;

public class ZoomItem {
  float scaling = 0;
  String name = "0%";
  
  public ZoomItem(String name, float scaling) {
    this.scaling = scaling;
    this.name = name;
  }
  
  public String toString() {
    return name;
  }

  public float getScaling() {
    return scaling;
  }
}
