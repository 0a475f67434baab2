// Stand-in for the analytics SDK's configuration: no analytics service is set up here.
package analytics.sdk.core.config;

public class AppConfig {
    public static boolean isAnswersEnabled() {
        return false;
    }
}
