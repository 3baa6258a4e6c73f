// Stand-in for the store library's task: it is complete from the start, and a listener added to
// it is called at once.
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    /**
     * Fixed at true here; the store library's task gives false until it is done, or when it fails.
     */
    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
