/*
 * Describes one app installed on the TV, as parsed by fastjson from the TV's app list reply in
 * TvHelperInstaller. fastjson fills it through the setters, so property names follow the accessor
 * names, such as version_code and installstate. The helper check reads only pkg.
 */
package com.elnotra.ott;

import com.ixtetro.common.IJsonable;

public class RemoteAppInfo implements IJsonable {
    private int version_code;
    private String pkg;
    private String version;
    private String dir;
    private String label;
    private int size;
    private int installstate;

    public String getDir() {
        return dir;
    }

    public int getInstallstate() {
        return installstate;
    }

    public String getLabel() {
        return label;
    }

    public String getPkg() {
        return pkg;
    }

    public int getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setInstallstate(int installstate) {
        this.installstate = installstate;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

}
