// Stand-in for com.google.firebase.database.Transaction: a handler runs against the current value
// of a location (DatabaseReference.runTransaction) and either succeeds with new data or aborts.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final boolean success;
        private final Object data;

        Result(boolean success, Object data) {
            this.success = success;
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }

        Object getData() {
            return data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.getRawValue());
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
