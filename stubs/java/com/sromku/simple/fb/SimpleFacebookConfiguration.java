// Stand-in for the Simple Facebook library's sign-in configuration: keeps what it is given.
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;

public class SimpleFacebookConfiguration {

    private final String mAppId;
    private final String mNamespace;
    private final Permissions[] mPermissions;
    private final SessionDefaultAudience mDefaultAudience;
    private final SessionLoginBehavior mLoginBehavior;

    private SimpleFacebookConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mNamespace = builder.mNamespace;
        mPermissions = builder.mPermissions == null ? new Permissions[0] : builder.mPermissions.clone();
        mDefaultAudience = builder.mDefaultAudience;
        mLoginBehavior = builder.mLoginBehavior;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public Permissions[] getPermissions() {
        return mPermissions.clone();
    }

    public SessionDefaultAudience getDefaultAudience() {
        return mDefaultAudience;
    }

    public SessionLoginBehavior getLoginBehavior() {
        return mLoginBehavior;
    }

    public static class Builder {

        private String mAppId;
        private String mNamespace;
        private Permissions[] mPermissions;
        private SessionDefaultAudience mDefaultAudience;
        private SessionLoginBehavior mLoginBehavior;

        public Builder() {
        }

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            mNamespace = namespace;
            return this;
        }

        public Builder setPermissions(Permissions[] permissions) {
            mPermissions = permissions;
            return this;
        }

        public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
            mDefaultAudience = defaultAudience;
            return this;
        }

        public Builder setLoginBehavior(SessionLoginBehavior loginBehavior) {
            mLoginBehavior = loginBehavior;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
