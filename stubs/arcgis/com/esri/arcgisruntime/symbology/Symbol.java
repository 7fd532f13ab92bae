/* Stand-in for ArcGIS Runtime's Symbol (com.esri.arcgisruntime.symbology): the base of the symbols, which are kept and not drawn. */
package com.esri.arcgisruntime.symbology;

public abstract class Symbol {
}
