package app.bonus;

public class RegionImage extends i6.e_2 {
    protected p5.r_2 region;

    public p5.r_2 getRegion() {
        return region;
    }

    /**
     * Unlike applyRegion, neither w0 nor p0 is called, so the current values stay; a null region
     * is stored but M0 is not called.
     */
    public void setRegion(p5.r_2 newRegion) {
        this.region=newRegion;
        if (region!=null) {
            super.M0(new j6.l_2(region));
        }
    }

    public RegionImage(p5.r_2 region) {
        applyRegion(region);
    }

    public void applyRegion(p5.r_2 region) {
        this.region=region;
        if (region!=null) {
            super.M0(new j6.l_2(region));
            this.w0(region.c(), region.b());
            this.p0(1);
        }
    }
    public RegionImage(p5.r_2 region, float width,float height) {
        applyRegionSized(region, width, height);
    }

    /**
     * Same as applyRegion, but w0 gets the given width and height instead of region.c() and
     * region.b().
     */
    public void applyRegionSized(p5.r_2 region, float width,float height) {
        this.region=region;
        if (region!=null) {
            super.M0(new j6.l_2(region));
            this.w0(width, height);
            this.p0(1);
        }
    }

}
