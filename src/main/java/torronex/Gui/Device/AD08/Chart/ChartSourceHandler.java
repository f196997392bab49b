package torronex.Gui.Device.AD08.Chart;

/**
 * Holds the curves of an AD08 chart (one per AD08SubChannel): the EA-Box 2 handler, so that the
 * EA-Box 2 DateValueChart draws it.
 */
public class ChartSourceHandler extends torronex.Gui.Device.EABox2.Chart.ChartSourceHandler {
}
