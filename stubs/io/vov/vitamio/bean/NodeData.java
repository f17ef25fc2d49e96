// Stand-in for the Vitamio video player (stubs/): a node on the play bar; time is in seconds.
package io.vov.vitamio.bean;

public class NodeData {

    private String time;

    public String getTime() {
        return time;
    }
}
