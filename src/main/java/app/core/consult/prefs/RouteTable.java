package app.core.consult.prefs;

/** Base of the route name tables (RouteNames): the activity class names the scheme router opens. */
public class RouteTable {
}
