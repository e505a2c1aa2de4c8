// The admin pages' one shared script: list grids filled from a listData URL, and forms posted
// with the JSON answer ({result, message}) shown beside them.

// grid('t', '/a/sys/emp/listData', ['realName', 'office.officeName', function (row) {...}], 'q')
// fills <table id="t"> from the URL, with the fields of <form id="q"> as filters, pageSize rows a page.
function grid(tableId, url, columns, formId, pageSize) {
	var table = document.getElementById(tableId), form = formId && document.getElementById(formId);
	var pager = document.createElement('div'), pageNo = 1;
	table.parentNode.insertBefore(pager, table.nextSibling);
	function value(row, path) {
		return path.split('.').reduce(function (o, k) { return o == null ? '' : o[k]; }, row);
	}
	function load() {
		var data = new URLSearchParams(form ? new FormData(form) : undefined);
		data.set('pageNo', pageNo);
		data.set('pageSize', pageSize || 20);
		fetch(url, {method: 'POST', body: data, headers: {'X-Requested-With': 'XMLHttpRequest'}})
			.then(function (r) { return r.json(); })
			.then(function (page) {
				var list = page.list || page.rows || (Array.isArray(page) ? page : []);
				var body = table.tBodies[0] || table.appendChild(document.createElement('tbody'));
				body.innerHTML = '';
				list.forEach(function (row) {
					var tr = body.insertRow();
					columns.forEach(function (c) {
						// A field's text is shown as text; a function column may give HTML (links, buttons).
						var cell = tr.insertCell();
						if (typeof c === 'function') { var v = c(row); cell.innerHTML = v == null ? '' : String(v); }
						else { var t = value(row, c); cell.textContent = t == null ? '' : String(t); }
					});
				});
				var count = page.count != null ? page.count : list.length;
				pager.innerHTML = '共 ' + count + ' 条，第 ' + pageNo + ' 页 '
					+ '<button type="button">上一页</button> <button type="button">下一页</button>';
				pager.children[0].onclick = function () { if (pageNo > 1) { pageNo--; load(); } };
				pager.children[1].onclick = function () { if (pageNo * (pageSize || 20) < count) { pageNo++; load(); } };
			});
	}
	if (form) {
		form.onsubmit = function (e) { e.preventDefault(); pageNo = 1; load(); };
	}
	load();
	return load;
}

// postForm('f') posts <form id="f"> to its action and shows the answer's message in <span id="f-msg">.
function postForm(formId, done) {
	var form = document.getElementById(formId);
	form.onsubmit = function (e) {
		e.preventDefault();
		fetch(form.action, {method: 'POST', body: new FormData(form), headers: {'X-Requested-With': 'XMLHttpRequest'}})
			.then(function (r) { return r.text(); })
			.then(function (text) {
				var answer;
				try { answer = JSON.parse(text); } catch (err) { answer = {message: text}; }
				var msg = document.getElementById(formId + '-msg');
				if (msg) { msg.textContent = answer.message || answer.msg || text; } else { alert(answer.message || text); }
				if (done) { done(answer); }
			});
	};
}

// Posts one action link (delete, enable...) and reloads the grid after it.
function act(url, reload) {
	if (!confirm('确定？')) { return; }
	fetch(url, {method: 'POST', headers: {'X-Requested-With': 'XMLHttpRequest'}})
		.then(function (r) { return r.text(); })
		.then(function (text) {
			try { alert(JSON.parse(text).message || text); } catch (err) { alert(text); }
			if (reload) { reload(); }
		});
}

// exportTo(url, 'q') posts the fields of <form id="q"> to an export URL and shows the answer's message in <span id="q-msg">.
function exportTo(url, formId) {
	fetch(url, {method: 'POST', body: new FormData(document.getElementById(formId))})
		.then(function (r) { return r.json(); })
		.then(function (answer) { document.getElementById(formId + '-msg').textContent = answer.message; });
}
