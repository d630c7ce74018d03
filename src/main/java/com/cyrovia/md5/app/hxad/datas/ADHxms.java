/*
 * Plain data holder with a string, an int and a list of HxGame entries, each with a getter and
 * setter, plus a toString that prints all three fields.
 */
package com.cyrovia.md5.app.hxad.datas;

import com.app.core.ui.game.model.HxGame;

import java.util.List;

public class ADHxms {

    public String mn;
    public int st;

    public List<HxGame> gs;

    public List<HxGame> getGs() {
        return gs;
    }

    public String getMn() {
        return mn;
    }

    public int getSt() {
        return st;
    }

    public void setGs(List<HxGame> gs) {
        this.gs = gs;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setSt(int st) {
        this.st = st;
    }

    @Override
    public String toString() {
        return "ADHxms{" +
                "mn='" + mn + '\'' +
                ", st=" + st +
                ", gs=" + gs +
                '}';
    }
}
