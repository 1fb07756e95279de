/*
 * A server answer whose JSON array "problems" becomes Problem objects next to the code and
 * message; a missing field leaves the list null.
 */
package com.prirolin.android.retrofit.models;

import com.google.gson.annotations.SerializedName;
import com.prirolin.android.models.Problem;

import java.util.List;

public class ProblemsResponse extends BasicApiObject {

    @SerializedName("problems")
    private List<Problem> problems;

    public List<Problem> getProblems() {
        return problems;
    }
}
