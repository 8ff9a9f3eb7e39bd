// Stand-in for the maker's sensor kit (com.zenrevel.panicsensorkit), which can't be had: a float 3-vector.
package com.zenrevel.panicsensorkit;

public class PSKVector3 {
    public float x, y, z;

    public PSKVector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
