// Another module of the app, not part of this one.
package belritor.heictojpg.converter;

public class hu2s {
}
