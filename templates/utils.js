function firstChar2UpperCase(str) {
    return str.substring(0, 1).toUpperCase() + str.substring(1);
}
