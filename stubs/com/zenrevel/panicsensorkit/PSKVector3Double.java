// Stand-in for the maker's sensor kit (com.zenrevel.panicsensorkit), which can't be had: a double 3-vector.
package com.zenrevel.panicsensorkit;

public class PSKVector3Double {
    public double x, y, z;

    public PSKVector3Double(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
