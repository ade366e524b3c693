/*
 * Holds a URL and a stream name with getters and setters; the fields are package-private, so code
 * in the same package can also set them directly.
 */
package unnamed;

public class StreamEndpoint {

    String url;
    String streamName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

}
