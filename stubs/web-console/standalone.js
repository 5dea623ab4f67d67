// STAND-IN: the web console's front-end bundle served at /dev/standalone.js. It shows the settings
// that the console page hands it (window.WEB_CONSOLE_SETTINGS) and the project's forms from the
// forms API (/forms/list), in plain HTML.
(function () {
  var settings = window.WEB_CONSOLE_SETTINGS || {};
  // The application's context path: this script's own path less "/dev/standalone.js"
  var base = new URL(document.currentScript.src).pathname.replace(/\/dev\/standalone\.js$/, "");
  var root = document.getElementById("web-console") || document.body;

  function add(parent, tag, text) {
    var element = document.createElement(tag);
    if (text !== undefined) {
      element.textContent = text;
    }
    parent.appendChild(element);
    return element;
  }

  function table(title, header, rows) {
    add(root, "h2", title);
    var t = add(root, "table");
    t.border = 1;
    var head = add(t, "tr");
    header.forEach(function (cell) { add(head, "th", cell); });
    rows.forEach(function (row) {
      var tr = add(t, "tr");
      row.forEach(function (cell) { add(tr, "td", cell); });
    });
    return t;
  }

  add(root, "h1", "Web Console");
  table("Settings", ["setting", "value"], [
    ["Data Index URL", settings.dataIndexUrl],
    ["Dev UI URL", settings.devUiUrl],
    ["Application origin", settings.appOrigin]
  ]);
  table("Users", ["user", "groups"], (settings.users || []).map(function (user) {
    return [user.id, user.groups.join(", ")];
  }));

  var status = add(root, "p", "Loading forms...");
  fetch(base + "/forms/list")
    .then(function (response) {
      if (!response.ok) {
        throw new Error("HTTP " + response.status);
      }
      return response.json();
    })
    .then(function (forms) {
      status.remove();
      table("Forms", ["form", "type"], forms.map(function (form) { return [form.name, form.type]; }));
    })
    .catch(function (error) {
      status.textContent = "Forms could not be loaded: " + error.message;
    });
})();
