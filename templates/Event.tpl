package <%= _package %>;

<% var fields = typeof field == "undefined" ? [] : field instanceof Array ? field : [field]; %>
public class <%= _name %>Event<% if (_superClass) { %> extends <%= _superClass %><% } %> {

<% for (var i = 0; i < fields.length; i++) { %>
private final <%= fields[i]._type %> <%= fields[i]._name %>;
<% } %>

public <%= _name %>Event(<%= fields.map(function (f) { return f._type + " " + f._name; }).join(", ") %>) {
<% for (var i = 0; i < fields.length; i++) { %>
this.<%= fields[i]._name %> = <%= fields[i]._name %>;
<% } %>
}

<% for (var i = 0; i < fields.length; i++) { %>
public <%= fields[i]._type %> get<%= firstChar2UpperCase(fields[i]._name) %>() {
return <%= fields[i]._name %>;
}
<% } %>
}
