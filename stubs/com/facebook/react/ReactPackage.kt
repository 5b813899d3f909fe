// Stand-in for React Native's ReactPackage: a package that autolinking lists.
package com.facebook.react

interface ReactPackage
