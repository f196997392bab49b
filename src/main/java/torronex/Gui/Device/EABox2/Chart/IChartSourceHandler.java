/*
 * Single no-argument callback, so implementers must ask the handler itself for the changed
 * sources.
 */
package torronex.Gui.Device.EABox2.Chart;

/**
 * Told by a ChartSourceHandler when its data sources change.
 */
public interface IChartSourceHandler {

	public void chartSourceHandlerChanged();
}
